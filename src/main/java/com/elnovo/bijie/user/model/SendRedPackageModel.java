/*
 * Holds one sent red packet with every value kept as a string, so status is compared as text and
 * money values must be parsed before use.
 */
package com.elnovo.bijie.user.model;

/**
 * 发出的红包，status 1 为已失效
 */
public class SendRedPackageModel {
    private String id;
    /**
     * totalMoney and amount are separate strings and nothing here ties one to the other.
     */
    private String totalMoney;
    private String status;
    private String amount;
    /**
     * receivedNum is a count kept as text, e.g. "3", so it must be parsed before any comparison.
     */
    private String receivedNum;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReceivedNum() {
        return receivedNum;
    }

    public void setReceivedNum(String receivedNum) {
        this.receivedNum = receivedNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
